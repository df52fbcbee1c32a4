#!/usr/bin/env bash
# Called by the pom: unpacks the AARs that Maven copied to target/aar (their classes into
# target/classes), makes R for the app and for every library with resources with Debian's aapt,
# and tells Robolectric where the manifest and the packaged resources are.
set -euo pipefail
cd "$(dirname "$0")/target"
mkdir -p classes r test-classes/com/android/tools
res=() packages=()
for aar in aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d classes
  done
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J r -F resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=net.grandcentrix.kvbike\n' \
  "$(cd .. && pwd)/src/main/AndroidManifest.xml" "$(pwd)/resources.ap_" > test-classes/com/android/tools/test_config.properties
