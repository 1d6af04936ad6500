#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars, links their resources with
# the app's through aapt2 (R classes for the app and every library package) and writes the
# config that Robolectric reads to find the linked resources.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD
out=$top/target
rm -rf "$out/aar-x" "$out/test-aar-classes" "$out/flat" "$out/generated-sources/r"
mkdir -p "$out/aar-x" "$out/test-aar-classes" "$out/flat" "$out/generated-sources/r" "$out/classes" "$out/test-classes/com/android/tools"
packages=()
overlays=()
for aar in "$out"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$out/aar-x/$name
  unzip -q -o "$aar" -d "$dir"
  # Robolectric's own AARs (androidx.test monitor, espresso idling) go to the tests only, outside the folder that surefire scans for tests.
  case "$name" in
    monitor-*|espresso-*) dest=$out/test-aar-classes ;;
    *) dest=$out/classes ;;
  esac
  if [ -f "$dir/classes.jar" ]; then
    unzip -q -o "$dir/classes.jar" -d "$dest"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o "$out/flat/$name.zip"
    overlays+=(-R "$out/flat/$name.zip")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt2 compile --dir src/main/res -o "$out/flat/app.zip"
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -o "$out/resources.ap_" -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml --java "$out/generated-sources/r" --auto-add-overlay \
  --extra-packages "$extra" "${overlays[@]}" -R "$out/flat/app.zip" -A src/main/assets
printf '%s\n' \
  "android_resource_apk=$out/resources.ap_" \
  "android_merged_manifest=$top/src/main/AndroidManifest.xml" \
  "android_merged_assets=$top/src/main/assets" \
  "android_custom_package=com.ma.australia.travelguide.android" \
  > "$out/test-classes/com/android/tools/test_config.properties"
