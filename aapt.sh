#!/bin/bash
# Run by the pom in generate-sources: unpacks the AARs that copy-dependencies put in target/aars,
# makes target/resources.ap_ and R (for the app, com.tortetec.LuckyCam and every AAR package) with
# Debian's aapt, puts the AARs' classes on the class paths and writes Robolectric's test_config.
# Usage: bash aapt.sh <generated R dir> <framework-res.apk>
set -e
T=target
rm -rf $T/aar
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools "$1"
RES=(-S src/main/res)
PKGS=com.tortetec.LuckyCam
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar); d=$T/aar/$n
  mkdir -p "$d"; unzip -qo "$a" -d "$d"
  case $n in androidx.*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $out; fi
  case $n in androidx.*) continue ;; esac
  if [ -d "$d/res" ]; then RES+=(-S "$d/res"); fi
  PKGS=$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$2" "${RES[@]}" -J "$1" \
  --extra-packages "$PKGS" -F $T/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.tortetec.mg\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
