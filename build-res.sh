#!/bin/bash
# Run by Maven before compiling: puts the AARs' classes in target/classes, makes R with
# Debian's aapt, and writes the resource package that Robolectric loads.
set -e
cd target
mkdir -p generated-sources/r classes/com/android/tools
res=()
for aar in aar/*.aar; do
  dir=${aar%.aar}
  unzip -qo "$aar" -d "$dir"
  [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d classes
  [ ! -d "$dir/res" ] || res+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F app.apk \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout
echo "android_resource_apk=$PWD/app.apk" > classes/com/android/tools/test_config.properties
