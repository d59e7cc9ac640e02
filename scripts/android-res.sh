#!/usr/bin/env bash
# Android resources for the Maven build: unpack the AARs, let Debian's aapt make R for the app,
# its module packages and every library that has resources, and tell Robolectric where they are.
set -euo pipefail
target="$1"; base="$(cd "$(dirname "$0")/.." && pwd)"
fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$fw" ] || {
  echo "aapt or $fw missing: apt-get install -y aapt android-framework-res ffmpeg" >&2; exit 1; }
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/unpacked"
res_args=(); packages=(g3.videov2.module.uihome g3.videov2.module.toolsvideo g3.gifphoto.modulelistphotovideogif
  g3.bip.screenrecordermodule g3.moduleadsmanager)
for aar in "$target"/aars/*.aar; do
  dir="$target/unpacked/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qqo "$dir/classes.jar" -d "$target/classes"
    [ -d "$dir/res" ] && find "$dir/res" -path '*/values*/*.xml' -exec \
      sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf "$target/r-src" && mkdir -p "$target/r-src"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I "$fw" -J "$target/r-src" -F "$target/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
javac -nowarn -d "$target/classes" $(find "$target/r-src" -name R.java)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=g3.videoeditor
PROPS
