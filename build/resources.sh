#!/usr/bin/env bash
# Unpacks the support-library AARs (classes into target/classes, androidx.test into
# target/test-classes) and runs Debian's aapt to make R and the packaged resources.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk
res_args=()
packages=()
for aar in $(find "$target/aar/main" "$target/aar/test" -name '*.aar' 2>/dev/null | sort); do
  dir="$target/aar/unpacked/$(dirname "${aar#$target/aar/}")"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
  fi
  case "$aar" in
    "$target/aar/test/"*) classes="$target/test-classes" ;;
    *) classes="$target/classes"
       [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
       pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
       [ -n "$pkg" ] && packages+=("$pkg") ;;
  esac
  mkdir -p "$classes"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'
  done
done
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  $( [ -d src/main/assets ] && echo -A src/main/assets ) -I "$framework" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$PWD/$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=cn.bralaro
PROPS
