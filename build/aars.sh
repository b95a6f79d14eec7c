#!/bin/sh
# Android libraries (AARs) that Maven copied to target/aar/libs: their classes go into target/classes
# (so javac, kotlinc and surefire see them), their resources are linked with the app's by aapt2
# (ids of the first commit's R classes kept through --stable-ids), and an R class is generated for
# each library package that has none in the sources.
# Usage: aars.sh <manifest package> <framework-res.apk>
set -e
P=$1; FW=$2; T=target; A=$T/aar
mkdir -p $T/classes $A/res $T/generated-sources/r
rm -rf $T/generated-sources/r/*
pkgs=""; zips=""
for aar in $A/libs/*.aar; do
  n=$(basename $aar .aar); d=$A/x/$n
  rm -rf $d; mkdir -p $d; unzip -o -q $aar -d $d
  [ -f $d/classes.jar ] && unzip -o -q $d/classes.jar -d $T/classes -x 'META-INF/*' >/dev/null
  if [ -n "$(ls $d/res 2>/dev/null)" ]; then
    aapt2 compile --dir $d/res -o $A/res/$n.zip
    zips="$zips -R $A/res/$n.zip"
  fi
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
done
aapt2 compile --dir src/main/res -o $A/res/app.zip
find src/main/java stubs -name R.java | sort | xargs awk -v pkg=$P -f build/stable-ids.awk | sort -u > $A/stable-ids.txt
aapt2 link -I $FW --manifest src/main/AndroidManifest.xml \
  --stable-ids $A/stable-ids.txt --auto-add-overlay $zips -R $A/res/app.zip \
  -A src/main/assets --java $T/generated-sources/r --extra-packages ${pkgs#:} -o $T/resources.ap_
# An R class that stands in the sources (with its given ids) wins over the generated one.
(cd $T/generated-sources/r && find . -name R.java) | while read r; do
  [ -f src/main/java/$r ] || [ -f stubs/$r ] && rm $T/generated-sources/r/$r || true
done
