#!/bin/bash
# Android build steps Maven has no plug-in for: puts the unpacked AAR libraries' classes on the class path,
# takes CirclePageIndicator from the viewpagerindicator apklib, and makes R and the resource package with aapt.
set -euo pipefail
out=${1:-target}
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r" "$out/generated-sources/vpi"
res=() pkgs=()
for file in "$out"/aar/*.aar "$out"/aar/*.apklib; do
    name=$(basename "${file%.*}")
    lib="$out/aar/$name"
    [ -d "$lib" ] || unzip -qo "$file" -d "$lib"
    if [ -f "$lib/classes.jar" ]; then
        case "$name" in androidx.test.*) dest="$out/test-classes" ;; *) dest="$out/classes" ;; esac
        unzip -qo "$lib/classes.jar" -d "$dest" -x 'META-INF/*' 2>/dev/null || true
    fi
    if [ -d "$lib/res" ] && [ -n "$(ls -A "$lib/res")" ]; then
        res+=(-S "$lib/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -1)")
    fi
    if [ -d "$lib/src/com/viewpagerindicator" ]; then
        mkdir -p "$out/generated-sources/vpi/com/viewpagerindicator"
        cp "$lib"/src/com/viewpagerindicator/{CirclePageIndicator,PageIndicator}.java "$out/generated-sources/vpi/com/viewpagerindicator/"
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f --auto-add-overlay -m -J "$out/generated-sources/r" \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" -A "$root/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F "$out/resources.ap_" --extra-packages "$extra"
# R's ids are compiled into the app's classes as constants: new ids mean those classes must be compiled again.
sum=$(cat "$out"/generated-sources/r/com/belleto/youcab/R.java | md5sum)
if [ "$sum" != "$(cat "$out/r.md5" 2>/dev/null)" ]; then
    rm -rf "$out/classes/com/belleto" "$out/classes/cn/solvavan" "$out/test-classes/com/belleto"
    echo "$sum" > "$out/r.md5"
fi
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$out" && pwd)/resources.ap_
android_custom_package=com.belleto.youcab
PROPS
