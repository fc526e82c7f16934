#!/usr/bin/env bash
# Build step (run by maven-antrun in generate-sources): unpacks the AARs that maven-dependency-plugin
# copied, puts their classes on the class path (target/classes; androidx.test ones in
# target/test-classes), then runs Debian's aapt to make R for the app and each AAR package, and
# target/resources.ap_ for Robolectric.
set -euo pipefail
target=$1
repo=$target/aar/repo
out=$target/aar/unpacked
mkdir -p "$out" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=()
pkgs=()
while IFS= read -r aar; do
  rel=${aar#"$repo"/}
  dir=$out/${rel%.aar}
  dest=$target/classes
  [[ $rel == androidx/test/* ]] && dest=$target/test-classes
  [[ -d $dir ]] || { mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"; }
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [[ -f $jar ]] && unzip -qo "$jar" -d "$dest" -x 'META-INF/*'
  done
  if [[ $dest == "$target/classes" && -d $dir/res ]] && [[ -n $(ls -A "$dir/res") ]]; then
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done < <(find "$repo" -name '*.aar' | sort)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res_args[@]}" \
  -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$target/resources.ap_"
