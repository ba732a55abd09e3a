#!/usr/bin/env bash
# Prepares the Android side of the Maven build (generate-sources): unpacks the AARs that
# maven-dependency-plugin copied into target/aar/{main,test}, puts their classes on the class path,
# runs Debian's aapt over src/main/res and the AARs' resources (R and resources.ap_), writes an R
# for every AAR package and Robolectric's test_config.properties.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
t="$root/target"
fw=/usr/share/android-framework-res/framework-res.apk
[ -f "$fw" ] || { echo "missing $fw: apt-get install -y aapt android-framework-res" >&2; exit 1; }
rm -rf "$t/aar/x" "$t/generated-sources/r" "$t/android"
mkdir -p "$t/aar/x" "$t/generated-sources/r" "$t/android" "$t/classes" "$t/test-classes" \
  "$t/generated-test-resources/com/android/tools"

resdirs=(); packages=()
for scope in main test; do
  dest="$t/classes"; [ "$scope" = test ] && dest="$t/test-classes"
  for aar in "$t/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    x="$t/aar/x/$(basename "$aar" .aar)"
    mkdir -p "$x" && unzip -qo "$aar" -d "$x"
    [ -f "$x/classes.jar" ] && unzip -qo "$x/classes.jar" -d "$dest"
    for j in "$x"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -d "$dest"; done
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
    if [ -d "$x/res" ] && [ "$scope" = main ]; then
      # aapt v1 reads neither <id name=…/> nor android:lStar (API 31).
      { grep -rl '<id name=' "$x/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g'
      { grep -rl 'android:lStar' "$x/res" || true; } | xargs -r sed -i '/<attr name="android:lStar"\/>/d'
      resdirs+=(-S "$x/res")
    fi
  done
done

aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -I "$fw" \
  -S "$root/src/main/res" "${resdirs[@]}" \
  -J "$t/generated-sources/r" -F "$t/android/resources.ap_" \
  --min-sdk-version 24 --target-sdk-version 34

python3 - "$t/generated-sources/r" "${packages[@]}" <<'PY'
import os, re, sys
out, pkgs = sys.argv[1], sorted(set(sys.argv[2:]) - {"ru.melnera.remote"})
path = os.path.join(out, "ru/melnera/remote/R.java")
src = open(path).read().replace("public static final class", "public static class")
m = re.search(r"public static final int ColorStateListItem_lStar=(\w+);", src)
if m:
    src = src.replace(m.group(0), m.group(0) + "\n        public static final int ColorStateListItem_android_lStar=%s;" % m.group(1))
open(path, "w").write(src)
kinds = re.findall(r"public static class (\w+) \{", src)
for p in pkgs:
    d = os.path.join(out, *p.split("."))
    os.makedirs(d, exist_ok=True)
    body = "".join("    public static final class %s extends ru.melnera.remote.R.%s {}\n" % (k, k) for k in kinds)
    open(os.path.join(d, "R.java"), "w").write("package %s;\n\npublic final class R {\n%s}\n" % (p, body))
PY

cat > "$t/generated-test-resources/com/android/tools/test_config.properties" <<P
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/android/resources.ap_
android_custom_package=ru.melnera.remote
P
