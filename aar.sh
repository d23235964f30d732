#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources, from the project directory, after
# maven-dependency-plugin copied the AARs to target/aars and target/test-aars. It:
#  1. unzips each AAR's classes.jar (+ libs/*.jar) into target/classes (test AARs: into
#     target/test-classes), which kotlin-maven-plugin and surefire put on their class paths;
#  2. links app + AAR resources with aapt (v1) into target/resources.ap_ and writes
#     R.java for the app and for every AAR package (--extra-packages), same ids;
#  3. compiles the R classes into target/classes;
#  4. writes a merged manifest and com/android/tools/test_config.properties for Robolectric.
# Needs: apt-get install aapt android-framework-res unzip
set -euo pipefail
T=$PWD/target
X=$T/aar
# Nothing to do when the last run's output is newer than its inputs.
if [ -f "$T/resources.ap_" ] && [ -z "$(find aar.sh pom.xml src/main/AndroidManifest.xml src/main/res -newer "$T/resources.ap_" | head -1)" ]; then
  exit 0
fi
rm -rf "$X" "$T/r-src"
mkdir -p "$X" "$T/classes" "$T/r-src" "$T/test-classes/com/android/tools"
res=() pkgs=()
for aar in "$T"/aars/*.aar "$T"/test-aars/*.aar; do
  d=$X/$(basename "$aar" .aar)
  case $aar in "$T"/aars/*) out=$T/classes ;; *) out=$T/test-classes ;; esac
  unzip -q "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$out"
  done
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# aapt v1 (Android 10) reads no <id name=".."/> (aapt2 syntax) and knows no attributes
# newer than API 29: rewrite android:lStar (API 31) as a local attr "android_lStar", so
# R.styleable.ColorStateListItem_android_lStar, which androidx.core's code reads, still exists.
find "$X" -path '*/res/values*/*.xml' -print0 | xargs -0 sed -i -E \
  -e 's|<id name="([^"]*)"/>|<item name="\1" type="id"/>|g' \
  -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|g'

# Poor man's manifest merge, for Robolectric (it reads the binary manifest in the .ap_):
# copy the AARs' <activity> elements into the app manifest (ui-test-manifest's
# androidx.activity.ComponentActivity is what createComposeRule() launches).
# Providers/receivers (androidx.startup initializers) are not merged.
for m in "$X"/*/AndroidManifest.xml; do
  awk '/<activity/{on=1;open=1} on{print; if(/<\/activity>/)on=0; else if(open&&/\/>[ \t]*$/)on=0; else if(open&&/>[ \t]*$/)open=0}' "$m"
done > "$T/aar-activities.xml"
awk -v f="$T/aar-activities.xml" '/<\/application>/{while((getline l<f)>0)print l} {print}' \
  src/main/AndroidManifest.xml > "$T/AndroidManifest.xml"

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$T/AndroidManifest.xml" -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/r-src" -F "$T/resources.ap_"

# The app's own R class is the first commit's src/main/java/com/example/asnapp/R.java (its ids are
# pinned in res/values/public.xml): compile only the libraries' R classes.
rm -f "$T/r-src/com/example/asnapp/R.java"
find "$T/r-src" -name R.java > "$T/r-src/files.txt"
"${JAVA_HOME:+$JAVA_HOME/bin/}javac" -nowarn -encoding UTF-8 -d "$T/classes" @"$T/r-src/files.txt"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$T/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.example.asnapp
EOF
