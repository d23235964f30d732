#!/usr/bin/env bash
# Starts the app under Robolectric against the stand-in backend and prints its first screen.
# A screenshot is taken only where Robolectric's native graphics load (x86_64).
cd "$(dirname "$0")"
case "$(uname -m)" in x86_64|amd64) t=RunApp#firstScreenWithScreenshot ;; *) t=RunApp#firstScreen ;; esac
mvn -B -q test -Dtest="$t" -Dsurefire.failIfNoSpecifiedTests=false
