// Stand-in for the chart feed that writes the one-minute results into wefinex_chart.
// Usage: node feed.js GTTGGTTGGTTGT
// The first ten sides become the results of the ten minutes before now, in one batch; each further
// side is written at the start of the following minute as the result of the minute just closed.
const { Firestore } = require('@google-cloud/firestore');

const MINUTE = 60000;
const sides = process.argv[2] || '';
if (!/^[GT]+$/.test(sides)) {
  console.error('usage: node feed.js SIDES (G or T each, e.g. GTTGGTTGGTTGT)');
  process.exit(2);
}
const chart = new Firestore().collection('wefinex_chart');

function result(side, createdTime) {
  console.log(`result ${side} at ${new Date(createdTime).toISOString()}`);
  return [chart.doc(String(createdTime)), { type: side, createdTime, settledDateTime: createdTime + MINUTE }];
}

async function main() {
  let minute = Math.floor(Date.now() / MINUTE) * MINUTE;
  const first = sides.slice(0, 10);
  const batch = chart.firestore.batch();
  [...first].forEach((side, i) => batch.set(...result(side, minute - (first.length - i) * MINUTE)));
  await batch.commit();
  for (const side of sides.slice(10)) {
    await new Promise((resolve) => setTimeout(resolve, minute + MINUTE - Date.now()));
    const [doc, data] = result(side, minute);
    await doc.set(data);
    minute += MINUTE;
  }
  await chart.firestore.terminate();
}

main();
