#!/usr/bin/env bash
# Unzips the AARs that Maven copied into <build dir, default target>/aar/{main,test}, then runs aapt once for the app and
# every AAR: R classes go to <build dir>/generated-sources/r, the resource APK to <build dir>/resources.ap_.
set -euo pipefail
out=${1:-target}
aar=$out/aar
res=() pkgs=()
for dir in main test; do
  for f in "$aar/$dir"/*.aar; do
    [ -e "$f" ] || continue
    d="${f%.aar}"
    mkdir -p "$d" && unzip -qo "$f" -d "$d"
    if [ -d "$d/res" ]; then
      find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
      res+=(-S "$d/res")
      pkgs+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
mkdir -p "$out/generated-sources/r"
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" \
  --custom-package com.pritevo.anycam ${extra:+--extra-packages "$extra"} --output-text-symbols "$out" \
  -F "$out/resources.ap_"
