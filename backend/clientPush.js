// Parse.com let an app take pushes from its clients (FreemiumActivity.EnviarPush sends a ParsePush
// from the device); Parse Server takes them with the master key only. This middleware, given to the
// server, is that setting: a client's push request is sent on with the server's master key.
module.exports = function (req, res, next) {
  if (req.method === 'POST' && req.path === '/parse/push') {
    req.headers['x-parse-master-key'] = process.env.PARSE_SERVER_MASTER_KEY;
  }
  next();
};
