#!/usr/bin/env bash
# Unpacks the AARs, makes R.java for the app and each library plus target/app.ap_ with aapt,
# puts the AARs' classes on the class path and writes Robolectric's test_config.properties.
set -e
FW=${1:-/usr/share/android-framework-res/framework-res.apk}
T=target
mkdir -p $T/aar $T/r $T/classes $T/test-classes/com/android/tools
for f in $T/aars/*.aar; do
  d=$T/aar/$(basename "$f" .aar)
  [ -d "$d" ] && continue
  mkdir -p "$d" && unzip -q -o "$f" -d "$d"
  # Debian's aapt is API 29: older id syntax, no lStar.
  v=$d/res/values/values.xml
  [ -f "$v" ] && sed -i -e 's/<id name=/<item type="id" name=/g' -e '/<attr name="android:lStar"\/>/d' "$v"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes -x 'META-INF/MANIFEST.MF'
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes -x 'META-INF/MANIFEST.MF'; done
done
if [ -z "$(find src/main/res src/main/AndroidManifest.xml $T/aar -newer $T/app.ap_ -print -quit 2>/dev/null)" ] && [ -f $T/app.ap_ ]; then
  : # resources unchanged
else
  S=(); P=()
  for d in $T/aar/*/; do
    [ -d "$d/res" ] && S+=(-S "$d/res")
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && P+=("$p")
  done
  pk=$(printf '%s\n' "${P[@]}" | sort -u | paste -sd:)
  rm -rf $T/r && mkdir -p $T/r
  aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -S src/main/res "${S[@]}" -I "$FW" -J $T/r -F $T/app.ap_ --extra-packages "$pk"
fi
B=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$B/$T/app.ap_
android_custom_package=com.pelvabex.app
P
