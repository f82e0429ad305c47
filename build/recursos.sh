#!/usr/bin/env bash
# Unpacks the aar libraries that Maven copied to target/aars, puts their classes in target/classes,
# and makes the R classes and the resource apk (assets included) with Debian's aapt; then writes the
# test config that tells Robolectric where the manifest and the resource apk are.
set -euo pipefail
target=$1
gen=$2
mkdir -p "$target/aar" "$target/classes" "$gen" "$target/test-classes/com/android/tools"
res_args=()
for aar in "$target"/aars/*.aar; do
  dir="$target/aar/$(basename "$aar" .aar)"
  [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
  fi
  if [ -d "$dir/res" ]; then
    res_args+=(-S "$dir/res")
  fi
done
aapt package -f -m --auto-add-overlay \
  --extra-packages android.support.v7.appcompat:android.support.design:android.support.v7.recyclerview:android.support.v7.cardview:android.support.transition \
  -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=zenvito.vo2max
PROPS
