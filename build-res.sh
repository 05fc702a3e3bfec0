#!/bin/sh
# Unpacks the AARs (classes into target/classes, res beside them) and makes R with Debian's aapt:
# the app's R from src/main/res, each library's R for the packages whose res is linked.
set -e
fw="$1"; t=target; mkdir -p $t/generated-sources/r $t/classes $t/aarx
libs=""; pkgs=""
for a in $t/aar/*.aar; do
  n=$(basename "$a" .aar); d=$t/aarx/$n; rm -rf "$d"; mkdir -p "$d"
  (cd "$d" && unzip -o -q "../../aar/$n.aar")
  [ -f "$d/classes.jar" ] && (cd $t/classes && unzip -o -q "../aarx/$n/classes.jar" )
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    libs="$libs -S $d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    pkgs="$pkgs:$p"
  fi
done
aapt package -f -m --auto-add-overlay --extra-packages "${pkgs#:}" -J $t/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res $libs -I "$fw" -F $t/resources.ap_
# assets go in with "aapt add": "aapt package -A" refuses names over 100 characters (the toolbar font's)
if [ -d src/main/assets ]; then (cd src/main && find assets -type f | sort | xargs -r aapt add -f ../../$t/resources.ap_ > /dev/null); fi
