/* Run in each page WebFragment shows once it has loaded: the page's relative image and link
   addresses are made absolute on the app's server (WebFragment fills in the two hosts). */
(function () {
    var imageHost = '%s', linkHost = '%s';
    function absolute(host, address) {
        if (!address || /^[a-z][a-z0-9+.-]*:/i.test(address) || address.charAt(0) == '#') return address;
        return host + address.replace(/^\/+/, '');
    }
    var images = document.getElementsByTagName('img');
    for (var i = 0; i < images.length; i++) {
        images[i].setAttribute('src', absolute(imageHost, images[i].getAttribute('src')));
    }
    var links = document.getElementsByTagName('a');
    for (var j = 0; j < links.length; j++) {
        links[j].setAttribute('href', absolute(linkHost, links[j].getAttribute('href')));
    }
})();
