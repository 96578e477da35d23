#!/usr/bin/env bash
# Android's part of the build, run by Maven in generate-sources: unpacks the classes of the AARs
# that Maven resolved (it puts none on a class path), links the app's and the libraries' resources
# with Debian's aapt into target/speedometer.apk and R.java, and points Robolectric at that APK.
set -euo pipefail
framework=$1
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

unpack() { # aar, class folder
  local dir="$t/aar/$(basename "$1" .aar)"
  unzip -q -o "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
  done
  echo "$dir"
}

res=(-S src/main/res)
packages=()
runtime=$(tr ':' '\n' < "$t/aar-runtime.txt")
for aar in $runtime; do
  dir=$(unpack "$aar" "$t/classes")
  if [ -d "$dir/res" ]; then
    res+=(-S "$dir/res")
  fi
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  # androidx.cardview's R is the first commit's src/main/java/androidx/cardview/R.java.
  if [ -s "$dir/R.txt" ] && [ "$package" != androidx.cardview ]; then
    packages+=("$package")
  fi
done
for aar in $(tr ':' '\n' < "$t/aar-test.txt"); do
  grep -qxF "$aar" <<< "$runtime" || unpack "$aar" "$t/test-classes" > /dev/null
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$framework" \
  -J "$t/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$t/speedometer.apk"
echo "android_resource_apk=$PWD/$t/speedometer.apk" > "$t/test-classes/com/android/tools/test_config.properties"
