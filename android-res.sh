#!/bin/bash
# Run by Maven before compiling: unpacks the AARs that it copied to target/aar (their classes into
# target/classes), compiles the app's resources with theirs by Debian's aapt (R and resources.ap_), and
# tells Robolectric where the resources, manifest and assets are.
set -e
cd target
res=()
for aar in aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  [ ! -f "$dir/classes.jar" ] || unzip -qqo "$dir/classes.jar" -d classes
  [ ! -d "$dir/res" ] || res+=(-S "$dir/res")
done
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m -J generated-sources/r -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  --auto-add-overlay --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout:com.facebook.drawee \
  -I /usr/share/android-framework-res/framework-res.apk -A ../src/main/assets -F resources.ap_
main=$(cd ../src/main && pwd)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\n' \
  "$PWD/resources.ap_" "$main/AndroidManifest.xml" "$main/assets" > test-classes/com/android/tools/test_config.properties
