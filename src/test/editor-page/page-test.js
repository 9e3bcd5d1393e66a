// Loaded after the editor page's script (run.sh): makes the calls HtmlEditorBridge makes, with the same
// JavaScript text, against a javaJs that records every call; writes PASS or FAIL: ... into <pre id="page-test">.
var calls = [];
window.javaJs = new Proxy({}, {
  get: function (target, name) {
    return function () { calls.push({name: name, args: [].slice.call(arguments)}); return name === 'getClipboardContent' ? '' : undefined; };
  }
});
function run(js) { return (0, eval)(js); }
function called(name) { return calls.filter(function (c) { return c.name === name; }); }
function result(id) { var r = called('onResult').filter(function (c) { return c.args[0] === id; })[0]; return r && r.args[1]; }

window.addEventListener('load', function () {
  var fails = [], content = document.getElementById('zss_editor_content');
  function check(what, ok) { if (!ok) fails.push(what); }
  try {
    run("javascript:setNoteHtml('<p>hello <b>world</b></p>')");
    check('setNoteHtml', content.innerHTML === '<p>hello <b>world</b></p>');
    run("javascript:zss_editor.setTitle('Week \\'1\\'')");
    run("javascript:javaJs.onResult('t',zss_editor.getTitle())");
    check('title', result('t') === "Week '1'");
    run("zss_editor.setContent('<p>colour me</p>', [], 0, 7)");
    run("javascript:zss_editor.getAllrange()");
    run("javascript:zss_editor.setTextColor('-65536')");
    run("javascript:zss_editor.setFontSize('20')");
    check('setTextColor', /color="#ff0000"/.test(content.innerHTML) && /font-size: 20px/.test(content.innerHTML));
    run("javascript:zss_editor.undo()");
    run("javascript:zss_editor.undo()");
    check('undo', content.innerHTML === '<p>colour me</p>');
    run("zss_editor.setContent('<p>first line</p>', [], 0, 7)");
    run("zss_editor.insertAnnex({\"cid\":\"c1\",\"attachmentType\":26,\"att_voice\":{\"title\":\"voice one\"}},'c1')");
    run("zss_editor.insertAnnex({\"cid\":\"c2\",\"attachmentType\":29,\"att_file\":{\"name\":\"a.pdf\"}},'c2')");
    run("javascript:zss_editor.mark('c1', '75')");
    run("javascript:javaJs.onResult('all',zss_editor.getAllAnnex())");
    var all = JSON.parse('[' + result('all') + ']');
    check('getAllAnnex', all.map(function (a) { return a.cid; }).join() === 'c1,c2');
    run("javascript:javaJs.onResult('one',zss_editor.getOneAnnex('c2'))");
    check('getOneAnnex', JSON.parse(result('one')).att_file.name === 'a.pdf');
    run("javascript:javaJs.onResult('text',zss_editor.getText())");
    check('getText', /first line/.test(result('text')) && /voice one/.test(result('text')));
    check('documentHeight', run('$(document).height()') > 0);

    $('.annex[data-cid="c2"] .title').click();
    var click = called('onClickAttachment')[0];
    check('onClickAttachment', click && JSON.parse(click.args[0]).cid === 'c2');
    $('.annex[data-cid="c1"] .mark').click();
    var play = called('playVoiceAttachments')[0];
    check('playVoiceAttachments', play && play.args[0] === 75 && play.args[1][0] === 75
        && JSON.parse(play.args[2]).cid === 'c1' && JSON.parse(play.args[3])[0][0] === '[75]');

    run("zss_editor.insertImage('k1','img1.png',0,0)");
    run("javascript:zss_editor.updateFailImage('k1', 2)");
    check('updateFailImage', $('img[data-key="k1"]').parent().hasClass('fail'));
    run("zss_editor.updateImage('k1',10,'img2.png',20,0)");
    run("javascript:javaJs.onResult('img',zss_editor.getAllImage())");
    check('updateImage', JSON.parse(result('img'))[0].url === 'img2.png');
    run("zss_editor.setContent('<p>photos</p>', [], 0, 7)");
    run("zss_editor.insertImage('p1','img1.png',0,0)");
    run("zss_editor.insertImage('p2','img2.png',0,0)");
    run("zss_editor.insertAnnex({\"cid\":\"c3\",\"attachmentType\":29,\"att_file\":{\"name\":\"b.pdf\"}},'c3')");
    run("javascript:javaJs.onResult('imgs',zss_editor.getAllImage())");
    run("javascript:javaJs.onResult('after',zss_editor.getAllAnnex())");
    check('insertsAfterAnImage', JSON.parse(result('imgs')).map(function (i) { return i.key; }).join() === 'p1,p2'
        && JSON.parse('[' + result('after') + ']').map(function (a) { return a.cid; }).join() === 'c3'
        && content.innerHTML.indexOf('<p>photos</p>') === 0);
    run("javascript:zss_editor.wordSaveCloud('notes.docx')");
  } catch (e) {
    fails.push('error ' + e);
  }
  setTimeout(function () {
    check('ready', called('notifyListenerReady').length === 1);
    var word = called('wordSaveCloud')[0];
    check('wordSaveCloud', word && word.args[1] === 'notes.docx'
        && word.args[0].indexOf('data:application/vnd.openxmlformats-officedocument.wordprocessingml.document;base64,UEsDB') === 0);
    check('onEditingItemStatusChanged', called('onEditingItemStatusChanged').some(function (c) { return 'bold' in JSON.parse(c.args[0]); }));
    $('body').append($('<pre id="page-test">').text(fails.length ? 'FAIL: ' + fails.join(', ') : 'PASS'));
  }, 500);
});
