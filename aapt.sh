#!/usr/bin/env bash
# Unpacks the support-library AARs onto the class path and makes R and target/resources.ap_ with aapt.
set -euo pipefail
cd "$(dirname "$0")"
t=target
mkdir -p $t/exploded $t/classes $t/test-classes $t/generated-sources/r $t/no-su-bin
res=() pkgs=()
for kind in aars test-aars; do
  for aar in $t/$kind/*.aar; do
    [ -e "$aar" ] || continue
    d=$t/exploded/$(basename "$aar" .aar)
    [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$aar" -d "$d"; }
    out=$t/classes; [ $kind = test-aars ] && out=$t/test-classes
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'
    if [ $kind = aars ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      res+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} -J $t/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
