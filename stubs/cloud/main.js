// Stand-in for the service's own cloud code, which is not in this project: the two functions that
// the app calls only record each call (function, calling user, parameters) as a CridaCloud object,
// which a test or a run reads with the master key, and answer.
function registrar(funcio) {
  Parse.Cloud.define(funcio, async (request) => {
    const crida = new Parse.Object('CridaCloud');
    crida.set('funcio', funcio);
    crida.set('usuari', request.user ? request.user.id : null);
    crida.set('params', request.params);
    await crida.save(null, { useMasterKey: true });
    return 'ok';
  });
}

registrar('SendPushJordi');
registrar('SendPushCoachCompra');
