// Stand-in for Cloud Firestore (no Google server is reachable here): the emulator of the npm package
// @firestore-emulator/server, speaking Firestore's gRPC protocol on the port FIRESTORE_PORT (default 8686).
const { FirestoreServer } = require('@firestore-emulator/server');

const port = Number(process.env.FIRESTORE_PORT || 8686);
new FirestoreServer().start(port).then(() => console.log(`Firestore emulator on port ${port}`));
