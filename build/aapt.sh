#!/usr/bin/env bash
# Unpacks each AAR's classes where javac and kotlinc see them, then links the app's and the AARs'
# resources with Debian's aapt2 into the R classes and a resources apk that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD
target=$top/target
aapt2=/usr/lib/android-sdk/build-tools/debian/aapt2
framework=/usr/share/android-framework-res/framework-res.apk
work=$target/aapt
rm -rf "$work" "$target/generated-sources/r"
mkdir -p "$work/aars" "$work/compiled" "$target/classes" "$target/test-classes/com/android/tools" \
  "$target/generated-sources/r"
packages=()
overlays=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$work/aars/$name
  unzip -qo "$aar" -d "$dir"
  case "$name" in
    monitor-*|espresso-*) out=$target/test-classes ;;   # androidx.test, brought by Robolectric
    *) out=$target/classes ;;
  esac
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out" -x 'META-INF/*' 2>/dev/null || true
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    "$aapt2" compile --dir "$dir/res" -o "$work/compiled/$name.zip"
    overlays+=(-R "$work/compiled/$name.zip")
  fi
done
"$aapt2" compile --dir src/main/res -o "$work/compiled/app.zip"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^$' | paste -sd: -)
"$aapt2" link --auto-add-overlay -I "$framework" --manifest src/main/AndroidManifest.xml \
  "${overlays[@]}" -R "$work/compiled/app.zip" -A src/main/assets \
  --java "$target/generated-sources/r" --extra-packages "$extra" -o "$target/resources.apk"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_merged_assets=$top/src/main/assets
android_custom_package=me.welretor.ahpannualinternational1
PROPS
