#!/usr/bin/env bash
# Does for Maven what the Android Gradle plugin does: unpacks the AARs that Maven copied to
# target/aar into target/classes, compiles the app's, Capacitor's and the AARs' resources with
# aapt into target/resources.ap_, writes the libraries' R classes and tells Robolectric where
# the app is.
set -euo pipefail
cd "$(dirname "$0")"
[ -d node_modules/@capacitor/android ] || npm ci --no-audit --no-fund
cap=node_modules/@capacitor/android/capacitor/src/main
gen=target/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen" target/classes target/test-classes/com/android/tools
res=(-S src/main/res -S "$cap/res")
packages=com.getcapacitor.android
for aar in target/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d target/classes; fi
  done
  if [ -d "$dir/res" ]; then
    # aapt 1 knows neither the <id name="x"/> shorthand nor android:lStar (API 31).
    find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' -e '/<attr name="android:lStar"\s*\/>/d' {} +
    res+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=:$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_ -J "$gen" \
  --extra-packages "$packages"
# These two R classes are checked in.
rm -f "$gen/com/solvotia/care/R.java" "$gen/androidx/viewpager/R.java"
# androidx.core reads android:lStar's index; without the attribute it is the app attribute's.
sed -i -E 's/^(\s*)public static final int ColorStateListItem_lStar = ([0-9]+);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/' \
  $(grep -rl ColorStateListItem_lStar "$gen")
cat > target/test-classes/com/android/tools/test_config.properties <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_merged_assets=$PWD/$cap/assets
android_custom_package=com.solvotia.care
PROPERTIES
