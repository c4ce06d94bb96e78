#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# target/aar/<scope>/, puts their classes on the class paths and runs Debian's aapt over the app's and
# the libraries' resources, which writes R.java for each package and the resource apk Robolectric reads.
set -euo pipefail
target=target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$target/aar-unpacked" "$target/generated-sources/r"
mkdir -p "$target/aar-unpacked" "$target/generated-sources/r" "$target/classes" "$target/test-classes"

resdirs=()
packages=()
for scope in compile test; do
  [ -d "$target/aar/$scope" ] || continue
  for aar in $(ls "$target/aar/$scope"/*.aar | sort); do
    dir="$target/aar-unpacked/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
      out="$target/classes"
      [ "$scope" = test ] && out="$target/test-classes"
      unzip -q -o "$dir/classes.jar" -d "$out"
    fi
    if [ "$scope" = compile ]; then
      [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && resdirs+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -I "$framework" \
  -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" -A src/main/assets \
  --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/resources.ap_"
