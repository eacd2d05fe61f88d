#!/usr/bin/env bash
# Run by Maven (generate-sources), after the AARs were copied to target/aars:
# puts each AAR's classes.jar on the class paths (those that only the tests use on the test one),
# then makes R, the resource apk and Robolectric's test_config.properties with Debian's aapt.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target="$root/target"
work="$target/aar-unpacked"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/aapt" "$work"
res_args=()
packages=()
for aar in "$target"/aars/main/*.aar "$target"/aars/test/*.aar; do
    name=$(basename "$aar" .aar)
    case "$aar" in */aars/test/*) [ -f "$target/aars/main/$name.aar" ] && continue ;; esac
    dir="$work/$name"
    rm -rf "$dir"
    python3 -m zipfile -e "$aar" "$dir"
    case "$aar" in
        */aars/test/*) classes="$target/test-classes" ;;
        *) classes="$target/classes" ;;
    esac
    if [ -f "$dir/classes.jar" ]; then
        python3 -m zipfile -e "$dir/classes.jar" "$classes"
    fi
    if [ "$classes" = "$target/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${res_args[@]}" \
    --extra-packages "$extra" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/aapt" \
    -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.zallevik.video.to.mp3cutter.converter
PROPS
