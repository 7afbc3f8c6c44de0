#!/bin/bash
# Unpacks the AARs that Maven copied (classes onto the class path, res/ into aapt) and runs
# Debian's aapt to generate R for the app and for each AAR's package, and the resource package
# Robolectric loads. Called by the pom in generate-sources: $1 = basedir, $2 = target dir.
set -e
base="$1"; target="$2"; aar="$target/aar"
unpack() { # $1 = folder of .aar files, $2 = unpack folder, $3 = classes folder
  mkdir -p "$2" "$3"
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d="$2/$(basename "$f" .aar)"
    rm -rf "$d"; unzip -q -o "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$j" ] && unzip -q -o "$j" -d "$3"
    done
  done
  return 0
}
unpack "$aar/main" "$aar/x" "$target/classes"
unpack "$aar/test" "$aar/tx" "$target/test-aar-classes"
res=(); pkgs=()
for d in "$aar"/x/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
