#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the classes of the unpacked AARs on the class path
# (target/classes) and compiles src/main/res with each AAR's res/ into R classes and the
# resources apk that Robolectric reads through com/android/tools/test_config.properties. The manifest
# both read is target/AndroidManifest.xml: src/main/AndroidManifest.xml with the meta-data "module" set to
# the second argument (the Maven property module, default yz_module).
set -euo pipefail
cd "$(dirname "$0")/.."
T=$(realpath -m "${1:-target}")
MODULE=${2:-yz_module}
AARS=$T/aar
GEN=$T/generated-sources/r
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$GEN" src/main/assets
res_args=() packages=com.bellebex.ultimatefram
for a in "$AARS"/*.aar; do
  d=${a%.aar}
  [ "$d" -nt "$a" ] || { rm -rf "$d"; unzip -qo "$a" -d "$d"; }
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  rm -rf "$T/classes/META-INF"
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && packages="$packages:$pkg"
done
sed 's|\(android:name="module" android:value="\)[^"]*"|\1'"$MODULE"'"|' src/main/AndroidManifest.xml > "$T/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -I /usr/share/android-framework-res/framework-res.apk \
  -M "$T/AndroidManifest.xml" -S src/main/res "${res_args[@]}" -A src/main/assets \
  -J "$GEN" --extra-packages "$packages" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$T/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.solmeza.mfqq
PROPS
