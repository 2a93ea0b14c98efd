// Stand-in for the e-mail delivery service of the Parse Server (emailAdapter).
// Nothing is sent: each mail (to, subject, text, ...) is appended as one JSON
// line to options.file (default: server/run/mails.jsonl in the project root).
'use strict';

const fs = require('fs');
const path = require('path');

const PROJECT_ROOT = path.resolve(__dirname, '..', '..');

module.exports = (options = {}) => {
  const file = options.file || path.join(PROJECT_ROOT, 'server', 'run', 'mails.jsonl');
  return {
    sendMail(mail) {
      fs.mkdirSync(path.dirname(file), { recursive: true });
      fs.appendFileSync(file, JSON.stringify(mail) + '\n');
      return Promise.resolve();
    },
  };
};
