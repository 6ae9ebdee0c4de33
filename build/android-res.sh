#!/usr/bin/env bash
# Resource build, run by Maven at generate-sources: takes the AARs that Maven copied into
# target/aars (main) and target/test-aars (tests), unpacks them, puts their classes on the class path
# (target/classes, target/test-classes), and runs Debian's aapt over src/main/res plus the AARs'
# res/ to make R for the app, its libraries and the AAR packages, and the resource APK that
# Robolectric reads (target/resources.ap_, named in com/android/tools/test_config.properties).
# androidx.core's R is src/main/java/androidx/core/R.java: its ids are pinned with a public.xml.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/generated-sources/r $T/public-res
mkdir -p $T/generated-sources/r $T/public-res/values $T/classes/com/android/tools $T/test-classes

take_classes() {  # AAR file, destination; leaves it unpacked in ${AAR%.aar}
    rm -rf "${1%.aar}"; unzip -qo "$1" -d "${1%.aar}"; set -- "${1%.aar}" "$2"
    [ -f "$1/classes.jar" ] && unzip -qo "$1/classes.jar" -d "$2"
    for j in "$1"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
    return 0
}

res=() pkgs=(ch.sbb.spc android.calterix.com.library)
for a in $T/aars/*.aar; do
    take_classes "$a" $T/classes; d=${a%.aar}
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ "$pkg" = androidx.core ] || pkgs+=("$pkg")
done
for a in $T/test-aars/*.aar; do take_classes "$a" $T/test-classes; done

# public.xml from androidx/core/R.java: "name = 2130903079" for each type but styleable and attr
# (Debian's aapt puts attr first, at 0x7f01); ids are declared too, style names take their dots.
awk '/static final class /{type=$5} type!="styleable" && type!="attr" && /= *[0-9]+;/ {
        gsub(/[;=]/," "); n=$(NF-1); v=$NF; if (type=="style") gsub(/_/,".",n)
        printf "    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, n, v
        if (type=="id") printf "    <item type=\"id\" name=\"%s\"/>\n", n }' \
    src/main/java/androidx/core/R.java | sort -u > $T/public.lines
{ echo '<resources>'; cat $T/public.lines; echo '</resources>'; } > $T/public-res/values/public.xml

assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S $T/public-res -S src/main/res "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J $T/generated-sources/r -F $T/resources.ap_
rm -f $T/generated-sources/r/androidx/core/R.java

cat > $T/classes/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=ch.sbb.oevnavi
EOT
