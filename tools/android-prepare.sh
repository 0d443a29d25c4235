#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that Maven copied to target/aar/{main,test}, puts their classes on
# target/aar-classes/{main,test}, compiles the app's and the libraries' resources with Debian's aapt into R sources and
# the resource package Robolectric loads, and writes the kotlinx.android.synthetic view properties.
# Usage: android-prepare.sh <basedir> <target dir> <app package>
set -euo pipefail
base=$1 target=$2 pkg=$3
framework=/usr/share/android-framework-res/framework-res.apk
[ -f "$framework" ] || { echo "missing $framework: apt-get install aapt android-framework-res" >&2; exit 1; }
exploded=$target/aar-exploded
rm -rf "$target/aar-classes" "$target/generated-sources/r" "$target/generated-sources/synthetic"
mkdir -p "$exploded" "$target/aar-classes/main" "$target/aar-classes/test" "$target/generated-sources/r" "$target/android"

unpack_classes() { # jar, destination: classes and kotlin module files, service files appended
  local tmp
  tmp=$(mktemp -d)
  unzip -qq -o "$1" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*' -d "$tmp" \
    2> >(grep -v '^caution: excluded filename not matched' >&2)
  if [ -d "$tmp/META-INF/services" ]; then
    mkdir -p "$2/META-INF/services"
    for s in "$tmp"/META-INF/services/*; do cat "$s" >> "$2/META-INF/services/$(basename "$s")"; done
    rm -rf "$tmp/META-INF/services"
  fi
  cp -r "$tmp"/. "$2"/
  rm -rf "$tmp"
}

resdirs=() packages=()
for scope in main test; do
  for aar in "$target/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$exploded/$name
    [ "$scope" = test ] && [ -e "$target/aar/main/$name.aar" ] && continue
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
      if [ -d "$dir/res" ]; then # aapt v1 rejects some aapt2 constructs
        find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e '
          s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
          s/<attr format="[^"]*" name="(android:[^"]+)"\s*\/>/<attr name="$1"\/>/g;
          s/<attr name="android:lStar"\s*\/>//g;' {} +
        find "$dir/res" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's/="\@id\//="\@+id\//g' {} +
      fi
    fi
    [ -f "$dir/classes.jar" ] && unpack_classes "$dir/classes.jar" "$target/aar-classes/$scope"
    for lib in "$dir"/libs/*.jar; do [ -e "$lib" ] && unpack_classes "$lib" "$target/aar-classes/$scope"; done
    if [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
      resdirs+=(-S "$dir/res")
      packages+=("$(perl -ne 'print $1 if /package="([^"]+)"/' "$dir/AndroidManifest.xml")")
    fi
  done
done

cp "$base/src/main/AndroidManifest.xml" "$target/android/AndroidManifest.xml"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$target/android/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${resdirs[@]}" \
  -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$target/android/resources.ap_"
# core reads ColorStateListItem_android_lStar, an API 31 attribute that Debian's framework-res (API 29) lacks
find "$target/generated-sources/r" -name R.java -exec perl -0pi -e '
  s#/\*\*.*?\*/##gs;
  s#(public static (?:final )?int ColorStateListItem_lStar\s*=\s*(\d+);)#$1\n    public static final int ColorStateListItem_android_lStar=$2;#g' {} +

mkdir -p "$target/generated-test-resources/android/com/android/tools"
cat > "$target/generated-test-resources/android/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$target/android/AndroidManifest.xml
android_resource_apk=$target/android/resources.ap_
android_custom_package=$pkg
EOF

python3 "$base/tools/synthetic.py" "$base/src/main/java" "$base/src/main/res" "$target/generated-sources/synthetic" "$pkg"
