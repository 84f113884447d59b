// Seeds the store tables of the Parse stand-in (start.sh runs it on a new database): Menu, Promotions
// and Events rows, with Order not in insertion order, a '~' in one Title, and one Image file.
const server = process.env.PARSE_SERVER_URL;
const headers = {
  'X-Parse-Application-Id': process.env.PARSE_SERVER_APPLICATION_ID,
  'X-Parse-Master-Key': process.env.PARSE_SERVER_MASTER_KEY,
};
const fs = require('fs');
const path = require('path');

async function call(method, url, body, type = 'application/json') {
  const res = await fetch(server + url, { method, headers: { ...headers, 'Content-Type': type }, body });
  if (!res.ok) throw new Error(`${method} ${url}: ${res.status} ${await res.text()}`);
  return res.json();
}

async function main() {
  const png = fs.readFileSync(path.join(__dirname, '..', 'content', 'polo.png'));
  const file = await call('POST', '/files/polo.png', png, 'image/png');
  const image = { __type: 'File', name: file.name, url: file.url };
  const rows = {
    Menu: [
      { Title: 'Halfway House Hot Dog', Description: 'All beef, grilled', Price: '$4.50', Order: 2 },
      { Title: 'Clubhouse Burger', Description: 'Half pound, cheddar, fries', Price: '$11.95', Order: 1 },
    ],
    Promotions: [
      { Title: 'Rain Jacket', Description: 'Waterproof, packable', Price: '$89.00', Order: 3 },
      { Title: 'Club Polo~Members only', Description: 'Embroidered logo polo', Price: '$54.00', Order: 1, Image: image },
      { Title: 'Tour Balls', Description: 'A dozen, logo printed', Price: '$44.00', Order: 2 },
    ],
    Events: [
      { Title: 'Junior Clinic', Description: 'Ages 8 to 14', Date: 'July 8', Order: 2 },
      { Title: 'Member-Guest', Description: 'Two-day better ball', Date: 'June 12~June 13', Order: 1 },
    ],
  };
  for (const [table, list] of Object.entries(rows)) {
    for (const row of list) await call('POST', `/classes/${table}`, JSON.stringify(row));
  }
  console.log('seed: store tables written');
}

main().catch((e) => { console.error(e); process.exit(1); });
