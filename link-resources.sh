#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs (target/aar) and puts their classes on the class path,
# links the app's res/ with theirs through Debian's aapt, makes R for the app and for every package that uses R,
# and writes the resource apk that Robolectric reads (target/resources.apk).
set -euo pipefail
T=${1:-target}
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/generated-sources/r && mkdir -p $T/classes $T/generated-sources/r
RES=(-S src/main/res)
PKGS=(me.dm7.barcodescanner.core com.example.usuario.pruebanaranjito3 com.ralbevio.sdk.cm5.deviceLibrary com.calmefen.sdk)
for a in $T/aar/*.aar; do
  d=${a%.aar}/; rm -rf "$d"; unzip -qo "$a" -d "$d"
  for j in "$d"classes.jar "$d"libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*'; done
  [ -d "$d"res ] && RES+=(-S "$d"res)
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" -I $FW \
  -J $T/generated-sources/r --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -F $T/resources.apk
javac -nowarn -d $T/classes $(find $T/generated-sources/r -name R.java)
