#!/usr/bin/env bash
# Puts the AARs' classes on the class path (target/classes) and makes R with Debian's aapt.
# Usage: unpack-aars.sh <basedir> <target>
set -euo pipefail
base=$1 target=$2
aars=$target/aars unpacked=$target/aar classes=$target/classes gen=$target/generated-sources/r
mkdir -p "$unpacked" "$classes" "$gen" "$target/test-classes/com/android/tools"
res_args=() packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar) dir=$unpacked/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes"; fi
    done
    if [ -d "$dir/res" ]; then
      # Debian's aapt is old: no <id name="x"/>, and framework-res.apk (API 29) has no android:lStar.
      { grep -rl '<id ' "$dir/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g'
      { grep -rl 'android:lStar' "$dir/res" || true; } | xargs -r sed -i -E '/<attr name="android:lStar"\s*\/>/d; /android:lStar/d'
    fi
  fi
  if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${res_args[@]}" -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
  --extra-packages "$extra" -A "$base/src/main/assets" -F "$target/resources.ap_"
corer=$gen/androidx/core/R.java
if [ -f "$corer" ] && ! grep -q 'ColorStateListItem_android_lStar' "$corer"; then
  sed -i -E 's#(public static (final )?int ColorStateListItem_lStar\s*=\s*([^;]+);)#\1 public static final int ColorStateListItem_android_lStar=\3;#' "$corer"
fi
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=org.telegram.messenger
PROPS
