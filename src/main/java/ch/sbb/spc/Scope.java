/*
 * Ordered set of scope values, which ScopeConverter turns into a space-separated string. A new
 * Scope created without arguments starts with "customer", and add skips an entry already in the
 * list. contains and containsAll compare by the value string.
 */
package ch.sbb.spc;

import java.util.ArrayList;
import java.util.List;

public class Scope {
    /**
     * Replaced, not copied, by the list constructor and by removeAll.
     */
    private List<ScopeValue> scopeValues = new ArrayList<>();

    public Scope() {
        add(ScopeValue.SCOPE_CUSTOMER);
    }

    /**
     * The list is kept as given, so later changes to it show up in this Scope, and no "customer"
     * value is added.
     */
    public Scope(List<ScopeValue> valueList) {
        scopeValues = valueList;
    }

    /**
     * Uses List.contains, which for ScopeValue (it has no equals override) only matches the same
     * instance.
     */
    public final void add(ScopeValue value) {
        if (!scopeValues.contains(value)) {
            scopeValues.add(value);
        }
    }

    public void addAll(List<Scope.ScopeValue> scopeValues){
        for(Scope.ScopeValue scopeValue: scopeValues){
            add(scopeValue);
        }
    }

    /**
     * Returns the internal list itself; changes made through it change this Scope.
     */
    public List<ScopeValue> getAll() {
        return scopeValues;
    }

    public void remove(ScopeValue value) {
        scopeValues.remove(value);
    }

    public void removeAll() {
        scopeValues = new ArrayList<>();
    }

    /**
     * Compares value strings, so a separately built ScopeValue("customer") matches SCOPE_CUSTOMER.
     */
    public boolean contains(ScopeValue value) {
        for (ScopeValue scopeValue : scopeValues) {
            if (scopeValue.getValue().equals(value.getValue())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true for an empty argument list.
     */
    public boolean containsAll(List<ScopeValue> values){
        for(ScopeValue scopeValue: values){
            if(!contains(scopeValue)){
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return ScopeConverter.convertScopeToString(this);
    }

    public final static class ScopeValue {

        public static final ScopeValue SCOPE_CUSTOMER = new ScopeValue("customer");

        private String scopeValue;

        public ScopeValue(String scopeValue) {
            this.scopeValue = scopeValue;
        }

        public String getValue() {
            return scopeValue;
        }
    }
}
