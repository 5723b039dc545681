#!/usr/bin/env bash
# Packages the plug-in and starts the CraftBukkit 1.8.8 server with it in ./server (offline mode, 127.0.0.1).
# Starting it accepts the Minecraft EULA (https://account.mojang.com/documents/minecraft_eula).
set -e
cd "$(dirname "$0")"
mvn -B -q package -DskipTests
mkdir -p server/plugins
[ -f server/craftbukkit-1.8.8-R.jar ] || mvn -B -q org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy \
	-Dartifact=com.github.azbh111:craftbukkit-1.8.8:R -DoutputDirectory=server
cp target/tdm-1.0.jar server/plugins/TDM.jar
echo "eula=true" > server/eula.txt
[ -f server/server.properties ] || printf 'online-mode=false\nserver-ip=127.0.0.1\nforce-gamemode=true\n' > server/server.properties
cd server
exec java -cp craftbukkit-1.8.8-R.jar org.bukkit.craftbukkit.Main --nojline "$@"
