#!/usr/bin/env bash
# Makes R.java (for the app and every AAR's package) and the resource APK that Robolectric
# reads, with Debian's aapt, and puts each AAR's classes on the class path (target/classes).
set -euo pipefail
target="$1"
cd "$(dirname "$0")/.."
aars="$target/aars"
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res=(-S src/main/res)
pkgs=()
for f in "$aars"/*.aar; do
    d="${f%.aar}"
    if [ ! -d "$d" ]; then
        unzip -qo "$f" -d "$d"
        # aapt1 takes neither <id name="x"/> in values nor forward @id/x references in layouts.
        [ -d "$d/res" ] && find "$d/res" -name '*.xml' -exec sed -i \
            -e 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' \
            -e 's|"@id/|"@+id/|g' {} +
    fi
    case "$d" in */monitor-*) continue ;; esac
    if [ -f "$d/classes.jar" ] && [ ! -f "$d/.unpacked" ]; then
        unzip -qo "$d/classes.jar" -x 'META-INF/*' -d "$target/classes" && touch "$d/.unpacked"
    fi
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && [ -d "$d/res" ] && pkgs+=("$pkg")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(readlink -f "$target/resources.ap_")
android_merged_manifest=$(readlink -f src/main/AndroidManifest.xml)
android_custom_package=com.teltevo.tallerbike
PROPS
