// Stand-in for Amazon DynamoDB and Amazon Cognito Identity on this machine, for the tests and the start.
// The app's unchanged AWS SDK reaches it by name (hosts file) over HTTPS: DynamoDB calls go to dynalite,
// in memory; Cognito's GetId and GetCredentialsForIdentity are answered here.
// Usage: node server.js <port> <keystore.p12> <password> [items.json]
// items.json maps a table name to a list of items in plain JSON.
const fs = require('fs');
const https = require('https');
const dynalite = require('dynalite');

const [port, pfx, passphrase, itemsFile] = process.argv.slice(2);
const db = dynalite({ createTableMs: 0, deleteTableMs: 0, updateTableMs: 0 });

// The tables the app's models name, with their keys
const tables = {
  Cards: ['Name'], AdsSettings: ['Name'], BadgeSettings: ['Name'], PointsSettings: ['Name'],
  DownloadOurOtherApps: ['Name'], FAQ: ['Name'], SupportedNGOs: ['Name'], GlobalSettings: ['Name'],
  TimeConfigurations: ['Name'], UsersDetails: ['ID', 'RangeKey'], ResponseHistory: ['ID', 'RangeKey'],
};

function call(target, body) {
  return fetch('http://127.0.0.1:' + db.address().port, {
    method: 'POST',
    headers: {
      'Content-Type': 'application/x-amz-json-1.0',
      'X-Amz-Target': 'DynamoDB_20120810.' + target,
      'Authorization': 'AWS4-HMAC-SHA256 Credential=standin/20200101/us-east-1/dynamodb/aws4_request, SignedHeaders=host, Signature=0',
      'X-Amz-Date': '20200101T000000Z',
    },
    body: JSON.stringify(body),
  }).then(async (res) => {
    const json = await res.json();
    if (!res.ok) throw new Error(target + ': ' + JSON.stringify(json));
    return json;
  });
}

// Plain JSON to DynamoDB attribute values, as the mapper writes them
function attribute(value) {
  if (value === null) return { NULL: true };
  if (Array.isArray(value)) return { L: value.map(attribute) };
  if (typeof value === 'object') return { M: item(value) };
  if (typeof value === 'number') return { N: String(value) };
  if (typeof value === 'boolean') return { N: value ? '1' : '0' };
  return { S: String(value) };
}

function item(object) {
  const result = {};
  for (const key of Object.keys(object)) result[key] = attribute(object[key]);
  return result;
}

function cognito(req, res, body) {
  const target = req.headers['x-amz-target'];
  const identityId = 'us-east-1:' + '0'.repeat(8) + '-standin';
  let answer;
  if (target.endsWith('.GetId')) {
    answer = { IdentityId: identityId };
  } else if (target.endsWith('.GetCredentialsForIdentity')) {
    answer = {
      IdentityId: identityId,
      Credentials: {
        AccessKeyId: 'STANDINACCESSKEY', SecretKey: 'standin-secret', SessionToken: 'standin-token',
        Expiration: Math.floor(Date.now() / 1000) + 3600,
      },
    };
  } else {
    res.writeHead(400, { 'Content-Type': 'application/x-amz-json-1.1' });
    res.end(JSON.stringify({ __type: 'InvalidParameterException', message: 'not served: ' + target }));
    return;
  }
  res.writeHead(200, { 'Content-Type': 'application/x-amz-json-1.1' });
  res.end(JSON.stringify(answer));
}

async function start() {
  await new Promise((resolve) => db.listen(0, '127.0.0.1', resolve));
  for (const [name, keys] of Object.entries(tables)) {
    await call('CreateTable', {
      TableName: name,
      KeySchema: keys.map((key, i) => ({ AttributeName: key, KeyType: i === 0 ? 'HASH' : 'RANGE' })),
      AttributeDefinitions: keys.map((key, i) => ({ AttributeName: key, AttributeType: i === 0 ? 'S' : 'N' })),
      ProvisionedThroughput: { ReadCapacityUnits: 5, WriteCapacityUnits: 5 },
    });
  }
  if (itemsFile) {
    const items = JSON.parse(fs.readFileSync(itemsFile, 'utf8'));
    for (const [name, list] of Object.entries(items)) {
      for (const entry of list) await call('PutItem', { TableName: name, Item: item(entry) });
    }
  }
  const server = https.createServer({ pfx: fs.readFileSync(pfx), passphrase }, (req, res) => {
    if ((req.headers['x-amz-target'] || '').startsWith('AWSCognitoIdentityService')) {
      req.resume();
      req.on('end', () => cognito(req, res));
    } else {
      db.emit('request', req, res);
    }
  });
  server.listen(Number(port), '127.0.0.1', () => console.log('ready'));
}

start().catch((error) => {
  console.error(error);
  process.exit(1);
});
