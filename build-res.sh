#!/usr/bin/env bash
# Android part of the build, run by Maven in generate-sources: puts the AARs' classes on the class
# path (target/classes; the test AARs' in target/test-classes), compiles src/main/res, the AARs'
# res and src/main/assets with Debian's aapt into target/resources.ap_, writes R for this package
# and every AAR that has one, and tells Robolectric where the compiled resources are.
set -euo pipefail
cd "$(dirname "$0")"
t=target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar-res" "$t/generated-sources/r"
mkdir -p "$t/aar-res" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"

res=()
pkgs=()
for aar in "$t"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    case "$name" in
        monitor-*|espresso-idling-resource-*) out="$t/test-classes" ;;
        *) out="$t/classes" ;;
    esac
    unzip -qo "$aar" classes.jar -d "$t/aar-res/$name"
    unzip -qo "$t/aar-res/$name/classes.jar" -d "$out"
    rm -rf "$out/META-INF"
    if unzip -l "$aar" 'res/*/*' > /dev/null 2>&1; then
        unzip -qo "$aar" 'res/*' -d "$t/aar-res/$name"
        # aapt 1 knows <id name=…> only as <item type="id" name=…>
        find "$t/aar-res/$name/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S "$t/aar-res/$name/res")
    fi
    if [ -n "$(unzip -p "$aar" R.txt 2> /dev/null)" ]; then
        pkgs+=("$(unzip -p "$aar" AndroidManifest.xml | sed -n 's/.*package="\([^"]*\)".*/\1/p' | head -n 1)")
    fi
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" \
    -A src/main/assets \
    -I "$framework" \
    -J "$t/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -F "$t/resources.ap_"

echo "android_resource_apk=$PWD/$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
