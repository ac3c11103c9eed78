#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (exec-maven-plugin). Inputs (env):
#   BASEDIR BUILD_DIR LOCAL_REPO TREE_FILE APP_PACKAGE EXTRA_PACKAGES FRAMEWORK_RES [AAPT2]
# 1. For every AAR in the resolved dependency tree (transitive, in tree order): unzip it to
#    target/aar/<g>/<a>/, put classes.jar + libs/*.jar classes into target/aar-classes (compile/runtime
#    scope) or target/aar-test-classes (test scope). NOT target/classes: kotlinc can't resolve nested
#    classes found in its own -d directory.
# 2. aapt2 compile each res dir (AARs cached), aapt2 link them as overlays (deepest dependency first,
#    app last = highest priority) -> resources APK + R.java for the app package, the extra packages
#    and every library package that has resources.
# 3. Write com/android/tools/test_config.properties for Robolectric's binary resources mode.
set -euo pipefail
: "${AAPT2:=aapt2}" "${FRAMEWORK_RES:=/usr/share/android-framework-res/framework-res.apk}"
MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"
APP_RES="$BASEDIR/src/main/res"
APP_ASSETS="$BASEDIR/src/main/assets"
SRC="$BASEDIR/src/main/java"
AAR_DIR="$BUILD_DIR/aar"
GEN="$BUILD_DIR/generated-sources/r"
CLASSES="$BUILD_DIR/aar-classes"
TEST_CLASSES="$BUILD_DIR/aar-test-classes"
APK="$BUILD_DIR/resources.ap_"
mkdir -p "$AAR_DIR" "$CLASSES" "$TEST_CLASSES"

for tool in "$AAPT2" unzip; do command -v "$tool" >/dev/null || { echo "android-res.sh: $tool not found (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }; done
[ -f "$FRAMEWORK_RES" ] || { echo "android-res.sh: $FRAMEWORK_RES missing (apt-get install android-framework-res)" >&2; exit 1; }

# dependency:tree lines look like "|  +- g:a:aar:v:scope" (tree order = declaration order, breadth by depth).
# Sort by depth (stable) so direct deps come before their transitive deps: AGP-like overlay priority.
mapfile -t AARS < <(awk '
  NR>1 { line=$0; match(line, /[a-zA-Z0-9]/); depth=RSTART; sub(/^[^a-zA-Z0-9]*/, "", line);
         split(line, p, ":"); if (p[3]=="aar") printf "%05d %05d %s\n", depth, NR, line }' "$TREE_FILE" \
  | sort -n -k1,1 -k2,2 | cut -d" " -f3)

overlays=()   # highest priority first; reversed for aapt2 below
pkgs=()
for coord in "${AARS[@]}"; do
  IFS=: read -r g a t v scope _ <<<"$coord"
  aar="$LOCAL_REPO/${g//.//}/$a/$v/$a-$v.aar"
  out="$AAR_DIR/$g/$a"
  if [ ! -f "$out/.stamp-$v" ]; then
    rm -rf "$out"; mkdir -p "$out"
    unzip -q -o "$aar" -d "$out" -x 'jni/*' 'lint.jar' 'aidl/*' 2>/dev/null || [ $? -eq 11 ]   # 11 = an -x pattern matched nothing
    dest="$CLASSES"; [ "$scope" = test ] && dest="$TEST_CLASSES"
    for jar in "$out/classes.jar" "$out"/libs/*.jar; do
      if [ -f "$jar" ]; then
        unzip -q -o "$jar" -d "$dest" -x 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*' 2>/dev/null || [ $? -eq 11 ]
        # SmartRefreshLayout is built against the support library: give its classes the AndroidX names
        [ "$g" = io.github.scwang90 ] && unzip -Z1 "$jar" '*.class' | xargs python3 "$BASEDIR/tools/jetify.py" "$dest"
      fi
    done
    if [ "$scope" != test ] && [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
      "$AAPT2" compile --dir "$out/res" -o "$out/res.flata"
    fi
    touch "$out/.stamp-$v"
  fi
  [ "$scope" = test ] && continue
  [ -f "$out/res.flata" ] && overlays+=("$out/res.flata")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)
  # a library needs its own R only if it has resources (own or inherited: non-empty R.txt)
  if [ -n "$pkg" ] && { [ -s "$out/R.txt" ] || [ -d "$out/res" ]; }; then pkgs+=("$pkg"); fi
done

# Kotlin 1.7.22 crashes (InvalidProtocolBufferException) on .kotlin_module files written by Kotlin >= 1.9
# (e.g. androidx.test:monitor 1.8.0). Drop those: only top-level Kotlin functions of that library are lost.
for mod in "$CLASSES"/META-INF/*.kotlin_module "$TEST_CLASSES"/META-INF/*.kotlin_module; do
  [ -f "$mod" ] || continue
  read -r _ major minor < <(od -An -N12 -tu4 --endian=big "$mod")
  if [ "${major:-0}" -gt 1 ] || { [ "${major:-0}" -eq 1 ] && [ "${minor:-0}" -ge 9 ]; }; then
    echo "android-res.sh: dropping $(basename "$mod") (Kotlin metadata $major.$minor, newer than Kotlin 1.7 reads)"
    rm -f "$mod"
  fi
done

# extra packages: the project's own (EXTRA_PACKAGES, colon-separated) + library packages,
# minus the app package, duplicates, and any package whose R is checked into the source tree.
extra=()
for p in ${EXTRA_PACKAGES//:/ } "${pkgs[@]}"; do
  [ "$p" = "$APP_PACKAGE" ] && continue
  [ -e "$SRC/${p//.//}/R.java" ] || [ -e "$SRC/${p//.//}/R.kt" ] && { echo "android-res.sh: keeping checked-in $p.R"; continue; }
  extra+=("$p")
done
extra_list=$(printf '%s\n' "${extra[@]}" | awk '!seen[$0]++' | paste -sd:)

rm -rf "$GEN" "$BUILD_DIR/app-res.flata"; mkdir -p "$GEN"
"$AAPT2" compile --dir "$APP_RES" -o "$BUILD_DIR/app-res.flata"
link_args=()
for ((i=${#overlays[@]}-1; i>=0; i--)); do link_args+=(-R "${overlays[i]}"); done
link_args+=(-R "$BUILD_DIR/app-res.flata")
[ -d "$APP_ASSETS" ] && link_args+=(-A "$APP_ASSETS")
"$AAPT2" link -o "$APK" -I "$FRAMEWORK_RES" --manifest "$MANIFEST" --auto-add-overlay \
  --java "$GEN" --extra-packages "$extra_list" "${link_args[@]}"

mkdir -p "$BUILD_DIR/test-classes/com/android/tools"
cat > "$BUILD_DIR/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$APP_PACKAGE
PROPS
echo "android-res.sh: ${#AARS[@]} AARs, ${#overlays[@]} with res, R for $APP_PACKAGE + $(echo "$extra_list" | tr ':' '\n' | grep -c .) extra packages"
