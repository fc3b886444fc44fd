#!/bin/bash
# Resource step of the Maven build: unpacks the AARs that maven-dependency-plugin copied to target/aars,
# runs Debian's aapt to make R.java and the binary resource file, and writes Robolectric's test_config.properties.
# $1: the build folder. The app is built under three package names (aapt --rename-manifest-package);
# R stays com.app.smartbluetoothkey.R.
set -e
cd "$(dirname "$0")/.."
base=$(pwd)
target=${1:-$base/target}
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r"
res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d "$target/classes"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
# one resource file and test_config.properties for each package name SplashActivity routes on;
# target/pkg/<name> goes on the test class path of the surefire run for that build
for app_id in com.app.smartbluetoothkey com.app.test.smartbluetoothkey com.app.test.product; do
  out=$target/pkg/$app_id
  mkdir -p "$out/com/android/tools"
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" ${extra:+--extra-packages "$extra"} \
    --rename-manifest-package "$app_id" -F "$out/resources.ap_"
  cat > "$out/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.app.smartbluetoothkey
PROPS
done
