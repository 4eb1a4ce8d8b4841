#!/usr/bin/env bash
# Links the app's resources with every library's by Debian's aapt (v1): the resource package
# (target/resources.ap_), the R classes of the app, of the other R packages the code imports and
# of every library package, and the config through which Robolectric finds them.
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
libres=$target/libres
rm -rf "$libres" "$target/generated-sources/r"
mkdir -p "$libres" "$target/generated-sources/r" "$target/generated-test-config/com/android/tools"

# An AAR's classes are its inner jars: unpack them where the compilers and surefire look.
unpack() { # dir of .aar files, dir of their contents, classes dir
  for f in "$1"/*.aar; do
    d=$2/$(basename "$f" .aar)
    [ -d "$d" ] || { mkdir -p "$d" && unzip -q -o "$f" -d "$d"; }
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$3"; fi
    done
  done
}
unpack "$target/aar-files/main" "$target/aars" "$target/classes"
unpack "$target/aar-files/test" "$target/test-aars" "$target/test-classes"

packages=(app com.fenrivex.news com.github.barteksc.pdfviewer)
resargs=()
for aar in "$target"/aars/*/; do
  name=$(basename "$aar")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
  [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] || continue
  cp -r "$aar/res" "$libres/$name"
  resargs+=(-S "$libres/$name")
done

# aapt v1 reads an older form of a few library constructs.
find "$libres" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#(<attr name="android:[A-Za-z]+") format="[^"]*"#\1#g' \
  -e 's#<attr format="[^"]*" (name="android:[A-Za-z]+")#<attr \1#g' \
  -e '/<attr name="android:lStar"/d' \
  -e '/name="android:lStar"/d'
find "$libres" -path '*/layout*/*.xml' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'

extra=$(printf '%s\n' "${packages[@]}" | grep -vx com.fenrivex | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resargs[@]}" -A "$base/src/main/assets" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$extra"

# Debian's framework (API 29) has no android:lStar (API 31), which androidx.core's
# ColorStateListItem holds and reads: put it back into each R by its id on the runtime's framework.
find "$target/generated-sources/r" -name R.java -print0 | xargs -0 grep -l 'int\[\] ColorStateListItem ' | xargs -r python3 -c '
import re, sys
for path in sys.argv[1:]:
    s = open(path).read()
    s = re.sub(r"(int\[\] ColorStateListItem = \{\s*0x010101a5, 0x0101031f, )", r"\g<1>0x01010647, ", s)
    s = re.sub(r"int ColorStateListItem_(alpha|lStar) = (\d+);", lambda m: "int ColorStateListItem_%s = %d;" % (m[1], int(m[2]) + 1), s)
    s = s.replace("int ColorStateListItem_alpha =", "int ColorStateListItem_android_lStar = 2;\n        public static final int ColorStateListItem_alpha =", 1)
    open(path, "w").write(s)
'

cat > "$target/generated-test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_custom_package=com.fenrivex
android_merged_manifest=$base/src/main/AndroidManifest.xml
PROPS
