#!/bin/bash
# Unpacks the AAR dependencies (classes to target/classes, res to aapt) and runs Debian's aapt:
# R.java for the app and for every library package, target/resources.ap_ and Robolectric's test_config.properties.
set -e
base=$1
out=$2
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/aar-x" "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res=()
pkgs="cn.cydevex.common_lib"
for a in "$out"/aar/*.aar; do
  [ -f "$a" ] || continue
  d="$out/aar-x/$(basename "$a" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d"
    unzip -q -o "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$out/classes" -x 'META-INF/*'
    done
  fi
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  case ":$pkgs:" in *":$pkg:"*) ;; *) [ -n "$pkg" ] && pkgs="$pkgs:$pkg" ;; esac
done
# AARs that only the tests use (Robolectric's androidx.test): their classes go to the test classpath.
for a in "$out"/aar-test/*.aar; do
  [ -f "$a" ] && [ ! -f "$out/aar/$(basename "$a")" ] || continue
  d="$out/aar-x/test-$(basename "$a" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d"
    unzip -q -o "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out/test-classes" -x 'META-INF/*'
  fi
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -J "$out/generated-sources/r" \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res[@]}" "${assets[@]}" \
  -I "$fw" \
  --extra-packages "$pkgs" \
  -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=cn.bridaren.shuidi
PROPS
