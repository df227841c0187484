#!/usr/bin/env bash
# Android part of the Maven build (run by exec-maven-plugin in generate-sources):
# puts the classes of every AAR into target/classes (test-only AARs: target/test-classes) and runs Debian's aapt
# to make com.calravel.R, the libraries' R classes and target/android/resources.ap_ for Robolectric.
# Usage: build-android.sh <build dir> <R source dir> <local Maven repository>
set -euo pipefail
export LC_ALL=C
build=$1; rdir=$2; repo=$3
base=$(cd "$(dirname "$0")" && pwd)
android=$build/android
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$build/classes" "$build/test-classes" "$android" "$rdir"
mkdir -p "$build/classes" "$build/test-classes" "$android/aar" "$android/assets" "$rdir"

# Unzips one AAR into $android/aar/<name> and its jars into the given classes dir.
extract() {
  local aar=$1 classes=$2 dir=$android/aar/$(basename "$1" .aar)
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
  done
  if [ -d "$dir/res" ]; then
    find "$dir/res" -path '*/values*/*.xml' -exec perl -0pi -e 's{<id\s+name="([^"]+)"\s*(/>|>\s*</id>)}{<item type="id" name="$1"/>}g' {} +
  fi
  return 0
}
for aar in "$build"/aar/main/*.aar; do extract "$aar" "$build/classes"; done
for aar in "$build"/aar/all/*.aar; do
  [ -f "$build/aar/main/$(basename "$aar")" ] || extract "$aar" "$build/test-classes"
done
for classes in "$build/classes" "$build/test-classes"; do
  rm -rf "$classes/module-info.class" "$classes/META-INF/versions" "$classes/META-INF/MANIFEST.MF"
done

# -S order: the app's res first, then each main AAR with resources, in dependency order.
res_args=(-S "$base/src/main/res")
packages=()
IFS=: read -ra order < "$build/aar/main-order.txt" || true
for path in "${order[@]}"; do
  [ -n "$path" ] || continue
  rel=${path#"$repo"/}
  file=$(basename "$path")
  version_dir=$(dirname "$rel"); artifact_dir=$(dirname "$version_dir")
  group=$(dirname "$artifact_dir" | tr / .)
  dir=$android/aar/$group.${file%.aar}
  [ -d "$dir" ] || continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  if { [ -s "$dir/R.txt" ] || [ -d "$dir/res" ]; } && [ -f "$dir/AndroidManifest.xml" ]; then
    pkg=$(perl -ne 'if (/package="([^"]+)"/) { print $1; exit }' "$dir/AndroidManifest.xml")
    [ -n "$pkg" ] && [ "$pkg" != com.calravel ] && packages+=("$pkg")
  fi
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$android/assets/"
done
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$android/assets/"
cp "$base/src/main/AndroidManifest.xml" "$android/AndroidManifest.xml"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

# Attributes newer than Debian's framework-res (API 29) that AAR resources use: android:lStar.
mkdir -p "$android/framework-extra/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$android/framework-extra/AndroidManifest.xml"
cat > "$android/framework-extra/res/values/attrs.xml" <<'EOF'
<resources>
  <attr name="lStar" format="reference|color|boolean|dimension|float|integer|string|fraction"/>
  <public type="attr" name="lStar" id="0x01010647"/>
</resources>
EOF
aapt package -f -x -M "$android/framework-extra/AndroidManifest.xml" -S "$android/framework-extra/res" \
  -I "$framework" -F "$android/framework-extra.apk"

aapt package -f -m --auto-add-overlay --no-crunch --custom-package com.calravel \
  -M "$android/AndroidManifest.xml" "${res_args[@]}" -A "$android/assets" \
  -I "$framework" -I "$android/framework-extra.apk" \
  -J "$rdir" -F "$android/resources.ap_" --extra-packages "$extra" 2>&1 | grep -v 'beyond type entryCount' || true
[ -f "$android/resources.ap_" ] && [ -f "$rdir/com/calravel/R.java" ]
