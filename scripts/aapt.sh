#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar and makes R and the resource package with Debian's aapt.
# Called by the pom in generate-sources with the build directory as $1.
set -euo pipefail
target=$1
base=$(dirname "$target")
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1 = copied AARs, $2 = where each is unpacked, $3 = where their classes go
  find "$1" -name '*.aar' 2>/dev/null | sort | while read -r aar; do
    dir=$2/${aar#"$1"/}; dir=${dir%.aar}
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$3"; fi
    done
  done
  rm -rf "$3/META-INF"
}
mkdir -p "$target/classes" "$target/aar-test-classes"
unpack "$target/aar/main" "$target/aar-unpacked/main" "$target/classes"
unpack "$target/aar/test" "$target/aar-unpacked/test" "$target/aar-test-classes"

# resources: the app's first, then the support library's (androidx res repeats their attributes and is left out)
args=(-S "$base/src/main/res")
packages=()
for dir in $(find "$target/aar-unpacked/main" -name AndroidManifest.xml -printf '%h\n' | sort); do
  case "$dir" in */androidx/*) ;; *) [ -d "$dir/res" ] && args+=(-S "$dir/res") ;; esac
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
mkdir -p "$target/generated-sources/r"
aapt package -f --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${args[@]}" \
  -I "$framework" --extra-packages "$extra" -m -J "$target/generated-sources/r" -F "$target/resources.ap_"
