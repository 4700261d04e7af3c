#!/usr/bin/env bash
# The resource step of the build (run by Maven at generate-sources): unpacks the AARs' classes, packs the
# resources with Debian's aapt, generates and compiles R, and writes Robolectric's test_config.properties.
set -euo pipefail
root=$(cd "$(dirname "$0")" && pwd)
out=${1:-$root/target}
framework=/usr/share/android-framework-res/framework-res.apk
packages="com.qihoo.msearch.map:com.qihoo.souplugin:com.qihoo.haosou.ui.resource:com.qihoo360.accounts.ui"
packages="$packages:com.qihoo360.accounts.ui.base:com.qihoo360.accounts.sso:com.galmerel.module.share"
packages="$packages:com.solrotro.demo:com.qihoo.socialize.quick.base"
res_args=()
for kind in main test; do
  classes=$out/classes; [ $kind = test ] && classes=$out/test-classes
  mkdir -p "$classes"
  for aar in "$out"/aar/$kind/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    if [ -f "$dir/classes.jar" ]; then
      (cd "$classes" && jar xf "$dir/classes.jar" && rm -rf META-INF)
    fi
    if [ $kind = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res_args+=(-S "$dir/res")
      packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    fi
  done
done
gen=$out/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" \
  "${res_args[@]}" -A "$root/src/main/assets" -I "$framework" -J "$gen" -F "$out/resources.ap_" \
  --extra-packages "$packages"
# The app's Manifest class stands in the sources (qmap/Manifest.java): aapt's copy of it is not built.
rm -f "$gen/com/qihoo/msearch/qmap/Manifest.java"
find "$gen" -name '*.java' > "$out/r-sources.txt"
# R's ids are inlined where they are used: when they change, the compiler must build every class again.
sum=$(cat $(sort "$out/r-sources.txt") | md5sum | cut -d' ' -f1)
if [ "$(cat "$out/r-sum.txt" 2>/dev/null)" != "$sum" ]; then
  rm -rf "$out/maven-status"
  echo "$sum" > "$out/r-sum.txt"
fi
javac -nowarn -encoding UTF-8 -source 8 -target 8 -d "$out/classes" @"$out/r-sources.txt"
mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.qihoo.msearch.qmap
PROPS
