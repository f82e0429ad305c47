// Stand-in for push delivery (Parse's push adapter and the device messaging services behind it):
// each push is recorded as a PushEnviat object (the installations it goes to, its text), which a
// test or a run reads with the master key, and reported sent.
class PushEnviatAdapter {
  getValidPushTypes() {
    return ['android', 'ios'];
  }

  async send(body, installations) {
    const enviat = new Parse.Object('PushEnviat');
    enviat.set('installacions', installations.map((i) => i.objectId));
    enviat.set('text', body.data ? body.data.alert : null);
    await enviat.save(null, { useMasterKey: true });
    return installations.map((i) => ({
      device: { deviceToken: i.deviceToken, deviceType: i.deviceType, appIdentifier: i.appIdentifier },
      transmitted: true,
    }));
  }
}

module.exports = PushEnviatAdapter;
