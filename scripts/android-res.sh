#!/usr/bin/env bash
# Builds the Android side that Maven can't: unpacks each AAR that Maven copied to target/aar, puts its classes
# into target/classes, compiles src/main/res with the AARs' res by Debian's aapt into R.java
# (target/generated-sources/r) and target/resources.ap_, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=() pkgs=()
for a in $(find "$T/aar" -name '*.aar' | sort); do
  d=${a%.aar} m=${a%.aar}/AndroidManifest.xml
  if [ ! "$d" -nt "$a" ]; then
    rm -rf "$d"; unzip -qo "$a" -d "$d"
    # aapt 1 knows <item type="id"> but not the short <id> tag of newer AARs
    [ -d "$d/res" ] && find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' {} +
  fi
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  # the old support libraries serve OneSignal's classes only: their res would clash with AndroidX's
  case "$d" in */com/android/support/*|*/android/arch/*) ;; *) [ -d "$d/res" ] && res+=(-S "$d/res");; esac
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx com.jalrotec.tac | paste -sd:)
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I "$FRAMEWORK" --custom-package com.jalrotec.tac --extra-packages "$extra" -m -J "$T/generated-sources/r" \
  -F "$T/resources.ap_" 2>&1 | { grep -v '^nothing matches overlay' || true; }
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.jalrotec.tac
PROPS
