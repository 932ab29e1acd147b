#!/bin/bash
# Unpacks the AARs that copy-dependencies put in target/aars: their classes go
# into target/classes, and aapt makes R for the app, its libraries and each AAR.
set -e
cd "$(dirname "$0")/.."
T=${1:-target}
rm -rf $T/aar-unpacked $T/generated-sources/r
mkdir -p $T/aar-unpacked $T/classes $T/generated-sources/r
RES=()
PKGS=fr.telrobex.jeunesse.core:fr.telrobex.player:fr.telrobex.player.offline
for aar in $(find $T/aars -name '*.aar' | sort); do
  d=$T/aar-unpacked/$(echo "${aar#$T/aars/}" | tr / _)
  unzip -qq -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && { unzip -qq -o "$d/classes.jar" -d $T/classes || [ $? = 11 ]; }
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qq -o "$j" -d $T/classes; done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  PKGS=$PKGS:$pkg
  # androidx.core's attributes clash with support-compat 28's: leave androidx res out
  if [ -d "$d/res" ] && [[ "$aar" != */androidx/* ]]; then RES+=(-S "$d/res"); fi
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${RES[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$PKGS" -F $T/ludo.ap_
