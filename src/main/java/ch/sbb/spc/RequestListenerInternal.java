/*
 * Error code for internal use, numbered apart from the public 1000x codes.
 */
package ch.sbb.spc;

interface RequestListenerInternal {
    int SPC_ERROR_INTERNAL_REGISTRATION_IN_LOGIN_REQUEST = 20001;
}
