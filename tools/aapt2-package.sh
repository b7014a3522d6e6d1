#!/bin/bash
# aapt2 variant: explode AARs (as aapt-package.sh), compile each res/ dir to a flat zip, then link
# with every AAR as an overlay (-R, last wins) and the app's own res last, so it wins.
set -euo pipefail
B=$(cd "${1:-.}" && pwd); T=${2:-$B/target}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
for kind in "" -test; do
  for f in "$T"/aar-files$kind/*.aar; do
    [ -e "$f" ] || continue
    d="$T/aar$kind/$(basename "$f" .aar)"
    [ -d "$d" ] || { mkdir -p "$d"; (cd "$d" && jar xf "$f"); }
  done
done
mkdir -p "$T/flat" "$T/generated-sources/r"; R=(); P=()
for d in "$T"/aar/*/; do
  n=$(basename "$d")
  if [ -d "$d/res" ]; then
    [ -f "$T/flat/$n.zip" ] || aapt2 compile --dir "$d/res" -o "$T/flat/$n.zip"
    R+=(-R "$T/flat/$n.zip")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" 2>/dev/null | head -1)
  [ -n "$p" ] && P+=("$p")
done
aapt2 compile --dir "$B/src/main/res" -o "$T/flat/app.zip"
aapt2 link -o "$T/resources.ap_" -I "$FW" --manifest "$B/src/main/AndroidManifest.xml" \
  --java "$T/generated-sources/r" --auto-add-overlay "${R[@]}" -R "$T/flat/app.zip" \
  --extra-packages "$(IFS=:; echo "${P[*]}")"
