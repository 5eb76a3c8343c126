#!/bin/bash
# Run by Maven (generate-sources): unpacks the AARs that it copied to target/aar and target/test-aar,
# then makes R and the resource APK with Debian's aapt, and tells Robolectric where they are.
set -e
cd "$(dirname "$0")"
T=$PWD/target
res=() packages=()
for aar in "$T"/aar/*.aar "$T"/test-aar/*.aar; do
    d=$T/unpacked/$(basename "$aar" .aar)
    rm -rf "$d" && mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    classes=$T/classes
    case "$aar" in "$T"/test-aar/*) classes=$T/test-classes ;; esac
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$classes"
    [ -d "$d/res" ] || continue
    # Debian's aapt (v1) reads neither <id name=.../> nor a format on android: attributes, written for aapt2.
    for f in "$d"/res/values*/*.xml; do
        [ -f "$f" ] && sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' "$f"
    done
    for f in "$d"/res/layout*/*.xml; do
        [ -f "$f" ] && sed -i 's#"@id/#"@+id/#g' "$f"
    done
    res+=(-S "$d/res")
    [ -s "$d/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" -F "$T/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.normefen.coffee
PROPS
