#!/bin/bash
# Puts the AARs' classes on the class path (Maven can't) and runs aapt once to make R and the
# resource package that Robolectric reads. Run by Maven in generate-sources.
set -euo pipefail
cd "$(dirname "$0")"
T=target
mkdir -p $T/aar-x $T/classes $T/test-classes $T/generated-sources/r
res_args=()
packages=()
for aar in $T/aars/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    out=$T/classes
    [ "$scope" = test ] && out=$T/test-classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*'
    done
  fi
  if [ "$scope" != test ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J $T/generated-sources/r -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.sydato.android
PROPS
