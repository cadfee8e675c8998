#!/usr/bin/env bash
# Build step run by Maven at generate-sources: unpacks the AARs that maven-dependency-plugin copied
# to target/aar, puts their classes on the class path (target/classes) and makes R.java for the app
# and for every library that has R symbols, with Debian's aapt, into target/r.
set -euo pipefail
cd "$(dirname "$0")"
out=target/aar-unpacked
rm -rf "$out" target/r && mkdir -p "$out" target/classes target/r
res=() pkgs=()
for aar in target/aar/*.aar; do
  d=$out/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d target/classes
  done
  if [ -d "$d/res" ]; then
    # aapt v1 can't read some newer library resource XML; these rewrites keep every resource name.
    find "$d/res" -name '*.xml' -exec sed -i -E \
      -e 's/<id name=/<item type="id" name=/g' \
      -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
      -e 's/"@id\//"@+id\//g' \
      -e 's/<attr name="android:lStar"\/>/<attr format="float" name="android_lStar"\/>/g' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -m -J target/r -F target/resources.ap_
