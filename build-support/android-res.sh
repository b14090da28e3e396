#!/usr/bin/env bash
# Android pre-build step, run by Maven (exec-maven-plugin) in generate-sources.
#  1. unzip every AAR copied by maven-dependency-plugin (target/aar-files/{main,all})
#  2. classes.jar + libs/*.jar of runtime AARs -> target/classes, test-only AARs -> target/test-classes
#  3. copy each AAR's res/ (patched for aapt v1) and run Debian's aapt:
#     R.java for the app + every library package, and target/<app>.ap_ (binary resources + assets)
#  4. write target/test-classes/com/android/tools/test_config.properties for Robolectric
set -euo pipefail

BASEDIR=$1                 # ${project.basedir}
TARGET=$2                  # ${project.build.directory}
APP_PACKAGE=$3             # e.g. com.ralnozo.bondle
MIN_SDK=${4:-21}
TARGET_SDK=${5:-34}

FW=/usr/share/android-framework-res/framework-res.apk
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install android-framework-res" >&2; exit 1; }

MAIN_AARS=$TARGET/aar-files/main   # includeScope=runtime (compile+runtime)
ALL_AARS=$TARGET/aar-files/all     # includeScope=test (everything)
UNPACK=$TARGET/aar
RESDIR=$TARGET/aar-res
GEN=$TARGET/generated-sources/r
APK=$TARGET/resources.ap_

rm -rf "$UNPACK" "$RESDIR" "$GEN"
mkdir -p "$UNPACK" "$RESDIR" "$GEN" "$TARGET/classes" "$TARGET/test-classes"

extra_pkgs=()
res_args=()
# library priority for resource overlays: higher-level libraries first
order() { ls "$ALL_AARS"/*.aar | awk '{p=5} /material-/{p=1} /appcompat-[0-9]/{p=2} /appcompat-resources/{p=3} /core-[0-9]/{p=8} {print p" "$0}' | sort -k1,1n -k2 | cut -d' ' -f2; }

for aar in $(order); do
  name=$(basename "$aar" .aar)
  d=$UNPACK/$name
  unzip -q -o "$aar" -d "$d"
  if [ -f "$MAIN_AARS/$name.aar" ]; then out=$TARGET/classes; else out=$TARGET/test-classes; fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$out"
  done
  [ "$out" = "$TARGET/classes" ] || continue
  # the old support library is there for its classes only (androidbootstrap, swipelayout): its res clashes with androidx
  case $name in com.android.support.*) continue;; esac
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # only libraries that have resources need an R class
  # (skip packages whose R.java is already checked in under src/main/java, or javac sees duplicate classes)
  if [ -s "$d/R.txt" ] && [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] \
     && [ ! -f "$BASEDIR/src/main/java/${pkg//.//}/R.java" ]; then extra_pkgs+=("$pkg"); fi
  if [ -d "$d/res" ]; then
    cp -r "$d/res" "$RESDIR/$name"
    res_args+=(-S "$RESDIR/$name")
  fi
done

# --- patch library resources for aapt v1 + the API 29 framework-res.apk -----------------------------
# 0) configurations for API 30+ need framework resources the Android 10 framework-res.apk lacks: drop them
find "$RESDIR" -mindepth 2 -maxdepth 2 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])$' -exec rm -rf {} +
# a) framework attributes newer than the Android 10 framework-res.apk (lStar = API 31, used by androidx.core's
#    ColorStateListItem styleable): declare them at their real ids in a tiny extra "android" package (aapt -x)
#    that is passed as a second -I. Add "name id format" lines if aapt reports another unknown android: attr.
FW_EXTRA_DIR=$TARGET/framework-extra
mkdir -p "$FW_EXTRA_DIR/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$FW_EXTRA_DIR/AndroidManifest.xml"
{ echo '<resources>'
  while read -r n id fmt; do echo "  <attr name=\"$n\" format=\"$fmt\"/><public type=\"attr\" name=\"$n\" id=\"$id\"/>"; done <<'ATTRS'
lStar 0x01010647 float
ATTRS
  echo '</resources>'; } > "$FW_EXTRA_DIR/res/values/attrs.xml"
"$AAPT" package -f -x -M "$FW_EXTRA_DIR/AndroidManifest.xml" -S "$FW_EXTRA_DIR/res" -F "$FW_EXTRA_DIR/android-extra.apk" 2>/dev/null
# b) aapt2-only syntax: <id name=x/>, format= on android: attrs in styleables, percentages in <dimen>
find "$RESDIR" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
  -e 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
# c) <macro> (aapt2-only, material >= 1.6): inline @macro/x references, then drop the macro definitions
macros=$TARGET/aar-macros.txt
find "$RESDIR" -path '*/values*/*.xml' -print0 | xargs -0 -r perl -0ne 'while (/<macro name="([^"]+)">([^<]*)<\/macro>/g) { print "$1\t$2\n" }' > "$macros"
if [ -s "$macros" ]; then
  find "$RESDIR" -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
    BEGIN { local $/ = "\n"; open(M, "<", "'"$macros"'") or die; while (<M>) { chomp; my ($k,$v)=split /\t/,$_,2; $m{$k}=$v } close M }
    s#<macro name="[^"]+">[^<]*</macro>##g;
    s#\@macro/([A-Za-z0-9_.]+)#exists $m{$1} ? $m{$1} : "\@macro/$1"#ge;'
fi

# d) aapt v1 cannot resolve @id/x when the matching @+id/x comes later: pre-declare every @+id as a values id
mkdir -p "$RESDIR/_ids/values"
{ echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' "$BASEDIR/src/main/res" "$RESDIR" | sort -u | sed -E 's#@\+id/(.*)#  <item type="id" name="\1"/>#'
  echo '</resources>'; } > "$RESDIR/_ids/values/ids.xml"
res_args+=(-S "$RESDIR/_ids")

# --- aapt ---------------------------------------------------------------------------------------------
assets=()
[ -d "$BASEDIR/src/main/assets" ] && assets=(-A "$BASEDIR/src/main/assets")
extra=$(IFS=:; echo "${extra_pkgs[*]}")

"$AAPT" package -f -m --auto-add-overlay 2> >(grep -v 'ResourceType W' >&2) --no-version-vectors \
  --min-sdk-version "$MIN_SDK" --target-sdk-version "$TARGET_SDK" \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -I "$FW" -I "$FW_EXTRA_DIR/android-extra.apk" \
  -S "$BASEDIR/src/main/res" "${res_args[@]}" \
  "${assets[@]}" \
  --extra-packages "$extra" \
  -J "$GEN" --output-text-symbols "$TARGET" \
  -F "$APK"


# --- Robolectric "build system API" config ------------------------------------------------------------
cfg=$TARGET/test-classes/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<EOF
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_resource_apk=$APK
android_custom_package=$APP_PACKAGE
EOF
if [ -n "${ANDROID_RES_VERBOSE:-}" ]; then echo "android-res: $(ls "$UNPACK" | wc -l) AARs, ${#extra_pkgs[@]} library R packages, $(stat -c %s "$APK") bytes of $APK"; fi
