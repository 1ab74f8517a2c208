#!/usr/bin/env bash
# Packs src/main/res with the AARs' resources through Debian's aapt2, keeping the ids that the
# hand-written R classes give (a stable-ids list made from public_ids.py's public.xml), puts the
# AARs' classes on the classpath and tells Robolectric where the packed table is. (aapt v1 can't
# keep them: it wants attr as the first type, while R gives anim 01 and attr 04.)
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/gen-res $T/generated-sources/r $T/flat
mkdir -p $T/aar $T/gen-res/values $T/flat $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
overlays=() pkgs=()
for a in $T/aars/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  mkdir -p "$d" && unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*'; done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
    aapt2 compile --dir "$d/res" -o $T/flat/$(basename "$d").zip
    overlays+=(-R $T/flat/$(basename "$d").zip); pkgs+=("$pkg")
  fi
done
# aars that only the tests use (androidx.test for Robolectric): their classes go on the test classpath
for a in $T/test-aars/*.aar; do
  [ -f "$T/aars/$(basename "$a")" ] && continue
  unzip -p "$a" classes.jar > $T/test-aar-classes.jar && unzip -qo $T/test-aar-classes.jar -d $T/test-classes -x 'META-INF/*'
done
rm -f $T/test-aar-classes.jar
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
# the ids of the resources that R names stay as R gives them
python3 build/public_ids.py src/main/java src/main/res > $T/gen-res/values/public.xml
sed -n 's/.*type="\([^"]*\)" name="\([^"]*\)" id="\([^"]*\)".*/com.soltador.spacershaft:\1\/\2 = \3/p' \
  $T/gen-res/values/public.xml > $T/gen-res/stable-ids.txt
# the app's resources come last, so they override the AARs'
aapt2 compile --dir src/main/res -o $T/flat/app.zip
aapt2 link -o $T/resources.ap_ -I $FW --manifest src/main/AndroidManifest.xml --warn-manifest-validation \
  "${assets[@]}" --auto-add-overlay "${overlays[@]}" -R $T/flat/app.zip --stable-ids $T/gen-res/stable-ids.txt \
  --java $T/generated-sources/r --custom-package androidx.appcompat --extra-packages "$extra"
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.soltador.spacershaft
P
