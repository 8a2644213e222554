#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (their classes onto the class paths) and makes R with aapt.
set -euo pipefail
target=$1 framework=$2
base=$(dirname "$target")
res=() pkgs=
for kind in main test; do
  [ "$kind" = main ] && classes=$target/classes || classes=$target/test-classes
  mkdir -p "$classes"
  for aar in "$target"/aar/$kind/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && (cd "$classes" && jar xf "$jar" && rm -rf META-INF)
    done
    [ "$kind" = main ] || continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      pkgs=${pkgs:+$pkgs:}$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
      case "${aar##*/}" in androidx.*) ;; *) res+=(-S "$dir/res") ;; esac
    fi
  done
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m -M "$base/src/main/AndroidManifest.xml" -I "$framework" -S "$base/src/main/res" "${res[@]}" \
  --auto-add-overlay --custom-package im.digitaloffice.desa --extra-packages "$pkgs" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
