#!/usr/bin/env bash
# Unpacks the AARs Maven copied, puts their classes beside ours and links all resources with aapt.
set -eu
cd "$(dirname "$0")"; t=target
rm -rf $t/aar; mkdir -p $t/aar $t/classes $t/generated-sources/r $t/classes/com/android/tools
pkgs=""; res=""
for f in $t/aar-files/*.aar; do
  d=$t/aar/$(basename "$f" .aar); unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes -x 'META-INF/*'
  [ -d "$d/res" ] && res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "${pkgs#:}"
# aapt refuses the terms page's non-ASCII file name, so the assets go into the package by jar.
jar uf $t/resources.ap_ -C src/main assets
cat > $t/classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=me.rai.dscloud.raifuncom
P
